/*
 * Hosts the home page and a side drawer menu. The home fragment gets this activity as its click
 * listener, so its buttons and the menu items share onClick. Screens that need a user go through
 * startLoggedIn, which sends a logged-out user to LoginActivity with the target class name so that
 * login continues there. onResume rebuilds the activity when the settings screen has flagged a
 * language change.
 */
package com.obvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.obvaro.user.UserManager;

/**
 * 主界面：首页和侧边菜单
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private View menuLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
        menuLayout = findViewById(R.id.main_menu);
        findViewById(R.id.menu_personal_center).setOnClickListener(this);
        findViewById(R.id.menu_message).setOnClickListener(this);
        findViewById(R.id.menu_setting).setOnClickListener(this);
        findViewById(R.id.menu_feedback).setOnClickListener(this);
        showHome(HomeFragment.createNewInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置中切换了语言，重新创建界面（首页和侧边菜单）
        if (HomeFragment.changeLanguage) {
            // The flag is cleared before recreate; otherwise the recreated activity's onResume
            // would see it and recreate again without end.
            HomeFragment.changeLanguage = false;
            recreate();
        }
    }

    private void showHome(HomeFragment homeFragment) {
        // Set before the transaction commits, so the fragment already has the listener when it
        // builds its views.
        homeFragment.setOnClickListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, homeFragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Comes from the home fragment, which was given this activity as its listener.
            case R.id.title_left_btn:
                drawerLayout.openDrawer(menuLayout);
                break;
            case R.id.menu_personal_center:
                startLoggedIn(PersonalCenterActivity.class);
                break;
            case R.id.menu_message:
                startLoggedIn(MessageActivity.class);
                break;
            case R.id.menu_setting:
                drawerLayout.closeDrawer(menuLayout);
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.menu_feedback:
                drawerLayout.closeDrawer(menuLayout);
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
        }
    }

    /**
     * 需要用户的界面，未登录时先登录，登录后再进入
     */
    private void startLoggedIn(Class<?> target) {
        drawerLayout.closeDrawer(menuLayout);
        if (UserManager.isLogin()) {
            startActivity(new Intent(this, target));
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            // "action" matches LoginActivity.ACTION_KEY; the full class name lets LoginActivity
            // start the target after a successful login.
            intent.putExtra("action", target.getName());
            startActivity(intent);
        }
    }
}
