/*
 * Holds a subject and a versions_name string, both public and filled after construction.
 */
package com.dortevio.cd.sales.client2.moudles;

public class Textbook {

    public String subject;
    public String versions_name;

}
