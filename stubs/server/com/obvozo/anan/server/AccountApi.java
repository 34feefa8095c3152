/*
 * Part of the backend stand-in (see Backend): the routes of the account area.
 */
package com.obvozo.anan.server;

public class AccountApi {

    public AccountApi(Backend b) {
    }
}
