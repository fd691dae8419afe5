package com.zentafen.library.entity;

/**
 * The basic profile data sent to the server when the user edits it.
 */
public class BaseInfo {
}
