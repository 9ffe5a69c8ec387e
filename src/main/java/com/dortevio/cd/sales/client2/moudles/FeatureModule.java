/*
 * Holds one feature entry: an int icon, a title, a description, a visibility flag and a Class<?>
 * value, all set once by the constructor and read directly.
 */
package com.dortevio.cd.sales.client2.moudles;

/**
 * Data Model for feature data
 */
public class FeatureModule {

    public int icon;
    public String title;
    public String description;
    public boolean bShow;//是否显示
    public Class<?> cls;

    public FeatureModule(int icon, String title, String description, boolean bShow, Class<?> cls) {
        super();


        this.icon = icon;


        this.title = title;


        this.description = description;

        this.bShow = bShow;
        this.cls=cls;


    }

}
