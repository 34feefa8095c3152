/*
 * Part of the backend stand-in (see Backend): the routes of the notes area.
 */
package com.obvozo.anan.server;

public class NotesApi {

    public NotesApi(Backend b) {
    }
}
