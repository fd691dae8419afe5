package com.jalritec.pure.entity;

/**
 * The user's own words: about me and what they are looking for.
 */
public class ExtraIntroduceInfo {
    private String aboutMe;
    private String lookingFor;

    public String getAboutMe() {
        return aboutMe;
    }

    public String getLookingFor() {
        return lookingFor;
    }
}
