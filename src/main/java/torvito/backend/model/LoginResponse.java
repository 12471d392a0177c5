package torvito.backend.model;

/**
 * Reply to register and login; the session itself comes back as a cookie.
 */
public class LoginResponse extends Response {
}
