/*
 * Part of the backend stand-in (see Backend): the routes of the community (groups, announcements, trades) area.
 */
package com.obvozo.anan.server;

public class CommunityApi {

    public CommunityApi(Backend b) {
    }
}
