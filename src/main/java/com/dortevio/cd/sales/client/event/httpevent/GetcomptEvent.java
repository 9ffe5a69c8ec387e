/*
 * An HTTP GET event: after the superclass run finishes, a successful response body is parsed into
 * a GetComplants object, which callers read through getBossData.
 */
package com.dortevio.cd.sales.client.event.httpevent;

import com.dortevio.cd.sales.client.entity.net.GetComplants;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;

public class GetcomptEvent extends HttpGetEvent {

    private GetComplants bossData;

    public GetcomptEvent(int nEventCode) {
        super(nEventCode);
    }


    public GetComplants getBossData() {
        return bossData;
    }

    public void setBossData(GetComplants bossData) {
        this.bossData = bossData;
    }

    @Override
    public void run(Object... objs) throws Exception {
        super.run(objs);
        // isOk is set only for status 200, so bossData is replaced only on success and otherwise
        // keeps its earlier value.
        if (isOk) {
            bossData = SystemUtils.jsonToObject(getStrHttpResult(), GetComplants.class);
        }
    }
}
