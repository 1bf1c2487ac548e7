/*
 * Immutable set of form values for a trial license request, passed by
 * LMPublicAPI.requestTrialLicense to PublicServiceClient; the string fields are declared non-null
 * and the boolean records the newsletter opt-in.
 */
package com.renritor.lm.validate;

import org.jkiss.code.NotNull;

public class LicenseRequest {

    private final String email;
    private final String firstName;
    private final String lastName;
    private final String companyName;
    /**
     * Every field is set once in the constructor and no setters exist, so a request cannot change
     * after it is built.
     */
    private final boolean newslettersInterested;

    public LicenseRequest(@NotNull String email, @NotNull String firstName, @NotNull String lastName, @NotNull String companyName, boolean newslettersInterested) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.companyName = companyName;
        this.newslettersInterested = newslettersInterested;
    }

    @NotNull
    public String getEmail() {
        return email;
    }

    @NotNull
    public String getFirstName() {
        return firstName;
    }

    @NotNull
    public String getLastName() {
        return lastName;
    }

    @NotNull
    public String getCompanyName() {
        return companyName;
    }

    public boolean isNewslettersInterested() {
        return newslettersInterested;
    }
}
