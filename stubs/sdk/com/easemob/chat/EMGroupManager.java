// Stand-in for the Easemob chat SDK's group manager. This stand-in has no groups, so
// loadAllGroups() has nothing to load and does nothing.
package com.easemob.chat;

public class EMGroupManager {
    private static final EMGroupManager INSTANCE = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    public void loadAllGroups() {
        // no groups exist in the in-process chat service
    }
}
