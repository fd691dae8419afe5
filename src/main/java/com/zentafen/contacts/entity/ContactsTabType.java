package com.zentafen.contacts.entity;

/**
 * The lists of the contacts page.
 */
public enum ContactsTabType {
    LikedMe
}
