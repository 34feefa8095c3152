/*
 * Part of the backend stand-in (see Backend): the routes of the IM contacts area.
 */
package com.obvozo.anan.server;

public class ImApi {

    public ImApi(Backend b) {
    }
}
