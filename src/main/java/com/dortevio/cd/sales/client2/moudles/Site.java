/*
 * Stores a site's name, phone numbers, address, bus text and coordinates, all as strings; the
 * constructors fill every field, only the name, or the name plus coordinates.
 */
package com.dortevio.cd.sales.client2.moudles;

public class Site {

    public String name;
    public String address;
    public String cellphone;
    public String bus;
    public String telephone;
    public String longitude;
    public String latitude;

    public Site(String name, String cellphone, String telephone, String address,String bus,String longitude,String latitude) {
        this.name = name;
        this.cellphone = cellphone;
        this.telephone = telephone;
        this.address=address;
        this.bus=bus;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public Site(String name) {
        this.name = name;

    }
    /**
     * The longitude arrives as a double and is stored through String.valueOf, e.g. 104.5 becomes
     * "104.5", while the latitude is kept as given.
     */
    public Site(String name,double longitude,String latitude) {
        this.name = name;
        this.longitude = String.valueOf(longitude);
        this.latitude = latitude;
    }
}
