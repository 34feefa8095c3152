/*
 * Part of the backend stand-in (see Backend): the routes of the guarantee orders area.
 */
package com.obvozo.anan.server;

public class GuaranteeApi {

    public GuaranteeApi(Backend b) {
    }
}
