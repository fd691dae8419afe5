package com.zentafen.library.data;

/**
 * Contact types 1 to 4; getId is the ProfileContactInfo type of each.
 */
public enum ContactDataID {
    ConfigConnectTypeLine(1),
    ConfigConnectTypeFacebook(2),
    ConfigConnectTypeWhatsapp(3),
    ConfigConnectTypeInstagram(4);

    private int id;

    ContactDataID(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
