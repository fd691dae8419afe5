package com.zentafen.search.entity;

/**
 * The lists of the search page.
 */
public enum SearchTabType {
    All
}
