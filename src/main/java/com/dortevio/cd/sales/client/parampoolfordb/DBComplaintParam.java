/*
 * Adds Complaint-specific fields to the generic holder: a name, an existence flag, a page number
 * and an id, which callers set and read.
 */
package com.dortevio.cd.sales.client.parampoolfordb;

import com.dortevio.cd.sales.client.entity.Complaint;

public class DBComplaintParam extends DBBaseParam<Complaint> {
    public String ComplaintName;
    public boolean isExist;
    public int thisPage;
    public Long ComplaintdId;

    public DBComplaintParam(int handleType) {
        this.handleType = handleType;
    }
}
