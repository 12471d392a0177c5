package torvito.backend.model;

/**
 * Reply to the profile request: the member's profile and the terms-of-service page address.
 */
public class ProfileResponse extends Response {
    public Profile profile;
    public String tos;
}
