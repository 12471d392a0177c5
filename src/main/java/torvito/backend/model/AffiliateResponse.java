package torvito.backend.model;

/**
 * Reply to an affiliate link check.
 */
public class AffiliateResponse extends Response {
}
