/*
 * Part of the backend stand-in (see Backend): the routes of the notes (parties, case handlers, shares, evaluations) area.
 */
package com.obvozo.anan.server;

public class CaseApi {

    public CaseApi(Backend b) {
    }
}
