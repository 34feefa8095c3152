/*
 * Part of the backend stand-in (see Backend): the routes of the tools (calculators, income ledger) area.
 */
package com.obvozo.anan.server;

public class ToolsApi {

    public ToolsApi(Backend b) {
    }
}
