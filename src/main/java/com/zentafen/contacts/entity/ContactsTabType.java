package com.zentafen.contacts.entity;

/**
 * The lists of the contacts page: who liked the user, who visited the user's profile.
 */
public enum ContactsTabType {
    LikedMe, Visitors
}
