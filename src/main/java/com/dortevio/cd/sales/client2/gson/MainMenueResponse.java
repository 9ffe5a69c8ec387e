/*
 * Carries a status and the menu's pages, each with an id, name, icon URL and page URL. Both types
 * are Serializable, so they can pass through Intent extras or a Bundle.
 */
package com.dortevio.cd.sales.client2.gson;

import java.io.Serializable;
import java.util.List;

public class MainMenueResponse implements Serializable {
    public int msgCode;
    public String message;
    public List<MenueItem> data;

    public static class MenueItem implements Serializable {
        public int pageId;              //页面ID
        public String pageName;         //页面名称
        public String pageIconUrl;      //页面icon
        public String pageUrl;          //页面Url
    }
}
