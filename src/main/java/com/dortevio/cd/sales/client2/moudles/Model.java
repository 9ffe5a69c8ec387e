/*
 * Holds a name and an id with a show type (default 1) and a mark (default "U"); setMark returns
 * the same object, so calls can be chained.
 */
package com.dortevio.cd.sales.client2.moudles;

public class Model {

    public int showType=1;
    public String mark="U";
    public String name;
    public String id;

    public Model(int showType, String name, String id) {
        this.showType = showType;
        this.name = name;
        this.id = id;
    }

    public Model setMark(String mark) {
        this.mark = mark;
        return this;
    }
}
