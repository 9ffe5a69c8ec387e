/*
 * Carries Msg records for a database operation whose kind is fixed at construction.
 */
package com.dortevio.cd.sales.client.parampoolfordb;

import com.dortevio.cd.sales.client.entity.Msg;

public class ChattingMsgParam extends DBBaseParam<Msg> {

    public ChattingMsgParam(int handleType) {
        this.handleType = handleType;
    }


}
