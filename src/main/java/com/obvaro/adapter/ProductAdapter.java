/*
 * Binds ProductDetail rows. Each row shows an image, the name, the favourite state and count, a
 * progress bar, the delivery date, currency, price and minimum order count, plus a countdown or
 * status text. The favourite icon and count share one click listener that reads the product from
 * the view's tag, so a click acts on the product last bound to that row. attention sends a follow
 * or unfollow request for the logged-in user. Only after the server reports success does it flip
 * isGz, adjust the count in memory and rebind the list. Label strings are loaded once in initStr
 * and copied into each row by the holder.
 */
package com.obvaro.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.activity.LoginActivity;
import com.obvaro.activity.R;
import com.obvaro.model.CommonReturnTemple;
import com.obvaro.model.ProductDetail;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.network.NetWorkRequest;
import com.obvaro.user.UserManager;
import com.obvaro.widget.TimerTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ProductDetail> products;
    private LayoutInflater inflater;
    /**
     * Static label text, read from resources by initStr and pushed into each row through
     * ProductHolder.setLabels.
     */
    private String deliveryTime;
    private String priceStr;
    private String moqStr;

    public ProductAdapter(Context context, ArrayList<ProductDetail> products){
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.products = products;
        initStr();
    }

    public void initStr(){
        deliveryTime = context.getString(R.string.product_delivery_time);
        priceStr = context.getString(R.string.product_unit_price);
        moqStr = context.getString(R.string.product_MOQ);
    }
    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ProductHolder productHolder;
        final ProductDetail product = products.get(i);

        if (view == null) {
            // The click listener is created once per inflated view, not per bind. It relies on the
            // tags refreshed at the end of getView.
            view = inflater.inflate(R.layout.product_base_info_copy, viewGroup, false);
            productHolder = new ProductHolder(view);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 复用的item以tag中当前绑定的商品为准
                    attention((ProductDetail) v.getTag());
                }
            };

            productHolder.productFavoriteIconLabel.setOnClickListener(clickListener);
            productHolder.productFavoriteNumLabel.setOnClickListener(clickListener);
            view.setTag(productHolder);
        } else {
            productHolder = (ProductHolder) view.getTag();
        }

        //设置静态文本
        productHolder.setLabels(this);

        Uri uri = Uri.parse(product.getLogo());
        productHolder.productImageLabel.setImageURI(uri);
        if (product.getIsGz()){
            productHolder.productFavoriteIconLabel.setImageResource(R.mipmap.favorite_choosed);
        } else {
            productHolder.productFavoriteIconLabel.setImageResource(R.mipmap.favorite_normal);
        }
        productHolder.productFavoriteNumLabel.setText(product.getGzCount()+"");
        productHolder.productNameLabel.setText(product.getProductName());

        // 100 shows the time-out text and -1 shows the delay text. Any other value runs the
        // countdown. Negative values other than -1 draw an empty bar but still go to the
        // countdown: 45 draws 45 and counts down, while -3 draws 0 and counts down.
        int percent = product.getPercentageTime();

        productHolder.progressBar.setProgress(percent < 0? 0 : percent);
        productHolder.deliveryTimeLabel.setText(ProductDetail.dateFormat.format(product.getYjTime()));

        if (percent == 100) {
            // Stopping the timer keeps a recycled row from ticking on and overwriting the status
            // text.
            if (productHolder.surplusTimeLabel.isRun()) {
                productHolder.surplusTimeLabel.stopRun();
            }
            productHolder.surplusTimeLabel.setText(context.getString(R.string.time_out));
        } else if (percent == -1) {
            productHolder.surplusTimeLabel.setText(context.getString(R.string.delay));
            if (productHolder.surplusTimeLabel.isRun()) {
                productHolder.surplusTimeLabel.stopRun();
            }
        } else {

            // Expects exactly four colon-separated numbers. "1:02:30:15" becomes {1, 2, 30, 15},
            // and a part that does not parse becomes 0, so "1:x:30:15" becomes {1, 0, 30, 15}. A
            // different count of parts, or no colon, shows the time-out text.
            String str = product.getRemainingTime();
            long[] timer = null;
            if (!TextUtils.isEmpty(str) && str.contains(":")) {
                String[] data = str.split(":");

                if (data != null &&  data.length == 4) {
                    timer = new long[data.length ];
                    for (int j = 0; j < data.length; j++) {
                        try {
                            timer[j] = Long.parseLong(data[j]);
                        } catch (NumberFormatException e) {
                            timer[j] = 0;
                        }

                    }
                }
            }
            if (timer != null) {
                productHolder.surplusTimeLabel.setTimes(timer);
                // setTimes updates a timer that is already running, and beginRun is called only
                // when it is stopped.
                if (!productHolder.surplusTimeLabel.isRun()) {
                    productHolder.surplusTimeLabel.beginRun();
                }
            } else {
                productHolder.surplusTimeLabel.setText(context.getString(R.string.time_out));
            }

        }
        productHolder.priceCurrencyLabel.setText(product.getCurrency());
        productHolder.priceLabel.setText(product.getPrice()+"");
        productHolder.moqLabel.setText(product.getQdCount()+"");

        // Re-tagging on every bind makes the shared click listener act on the product this row now
        // shows.
        productHolder.productFavoriteIconLabel.setTag(product);
        productHolder.productFavoriteNumLabel.setTag(product);

        return view;
    }

    private void attention(final ProductDetail productDetail){
        // A new request object is built for each tap.
        NetWorkRequest netWorkRequest = new NetWorkRequest(context);

        if (!UserManager.isLogin()){
            //未登录
            context.startActivity(new Intent(context, LoginActivity.class));
            Toast.makeText(context, context.getString(R.string.no_login), Toast.LENGTH_LONG).show();
        } else if (UserManager.getUserVO().getUserId() == productDetail.getUserId()){
            //yourself
            Toast.makeText(context, context.getString(R.string.can_not_fav_oneself_product), Toast.LENGTH_LONG).show();
        } else {
            // The op is taken from the state at tap time. isGz changes only when the server
            // answers, so a second tap before the reply sends the same op again.
            final String op = productDetail.getIsGz()? "0" : "1";

            //上传数据
            String url=NetWorkHelper.ATTENTION;
            HashMap<String,String> params=new HashMap<String,String>();
            //userId
            params.put("userId",UserManager.getUserVO().getUserId()+"");
            //操作(1关注、0取消
            params.put("op",op);
            //productId
            params.put("productId",productDetail.getProductId()+"");

            netWorkRequest.jacksonMethodRequest(url, params, new TypeReference<CommonReturnTemple>(){}, new NetWorkCallBack(){

                @Override
                public void onSuccess(Object response) {
                    CommonReturnTemple commonReturnTemple = (CommonReturnTemple) response;
                    if (commonReturnTemple.isSuccess()){
                        // getIsGz returns a boolean while setIsGz takes 0 or 1. The count moves by
                        // one in step with the flag.
                        if (productDetail.getIsGz()) {
                            productDetail.setIsGz(0);
                            productDetail.setGzCount(productDetail.getGzCount() - 1);
                            Toast.makeText(context, context.getString(R.string.attention_cancel), Toast.LENGTH_LONG).show();
                        } else {
                            productDetail.setGzCount(productDetail.getGzCount() + 1);
                            productDetail.setIsGz(1);
                            Toast.makeText(context, context.getString(R.string.attention_success), Toast.LENGTH_LONG).show();
                        }
                        // the row may show another product by now: rebind the rows from the products
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, commonReturnTemple.getResultDesc(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFaile(VolleyError error) {
                    Toast.makeText(context, context.getString(R.string.net_error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Caches a row's child views. The first ten fields are rebound for each product, and the last
     * three hold the static labels.
     */
    public static class ProductHolder {
        private SimpleDraweeView productImageLabel;
        private TextView productNameLabel;
        private ImageView productFavoriteIconLabel;
        private TextView productFavoriteNumLabel;
        private ProgressBar progressBar;
        private TextView deliveryTimeLabel;
        private TimerTextView surplusTimeLabel;
        private TextView priceCurrencyLabel;
        private TextView priceLabel;
        private TextView moqLabel;

        private TextView deliveryTimeView;
        private TextView priceView;
        private TextView moqView;

        ProductHolder(View view) {
            productImageLabel = (SimpleDraweeView) view
                    .findViewById(R.id.home_product_image);
            productNameLabel = (TextView) view
                    .findViewById(R.id.home_product_name);
            productFavoriteIconLabel = (ImageView) view
                    .findViewById(R.id.home_product_favoriteicon);
            productFavoriteNumLabel = (TextView) view
                    .findViewById(R.id.home_product_favoritenum);
            progressBar = (ProgressBar) view
                    .findViewById(R.id.product_progress);
            deliveryTimeLabel = (TextView) view
                    .findViewById(R.id.deliverytime_value);
            surplusTimeLabel = (TimerTextView) view
                    .findViewById(R.id.surplustime);
            priceCurrencyLabel = (TextView) view
                    .findViewById(R.id.price_currency);
            priceLabel = (TextView) view
                    .findViewById(R.id.price_value);
            moqLabel = (TextView) view
                    .findViewById(R.id.product_unit_value);

            deliveryTimeView = (TextView) view
                    .findViewById(R.id.deliverytime);
            priceView = (TextView) view
                    .findViewById(R.id.pricelabel);
            moqView = (TextView) view
                    .findViewById(R.id.moq_label);
        }

        /**
         * Reads the adapter's private label strings, which a nested class is allowed to access.
         */
        private void setLabels(ProductAdapter productAdapter){
            deliveryTimeView.setText(productAdapter.deliveryTime);
            priceView.setText(productAdapter.priceStr);
            moqView.setText(productAdapter.moqStr);

        }

    }

}
