// Stand-in for the Kakao SDK v2 (com.kakao.sdk:v2-user), not on Maven Central. Only the members the
// app calls. A login hands back the account the user chose (UserApiClient.setTestAccount).
package com.kakao.sdk.user.model;

public class Account {
    private final String email;
    private final Gender gender;

    public Account(String email, Gender gender) {
        this.email = email;
        this.gender = gender;
    }

    public String getEmail() { return email; }

    public Gender getGender() { return gender; }

    @Override
    public String toString() { return "Account(email=" + email + ", gender=" + gender + ")"; }
}
