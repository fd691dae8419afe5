package com.zentafen.library.entity;

/**
 * Why a photo is picked: addPhoto adds it (the sign-up avatar).
 */
public enum SourceType {
    addPhoto
}
