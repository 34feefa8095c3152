/*
 * Part of the backend stand-in (see Backend): the routes of the reminders area.
 */
package com.obvozo.anan.server;

public class RemindApi {

    public RemindApi(Backend b) {
    }
}
