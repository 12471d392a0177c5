package common.EarnTab.backend;

import torvito.backend.model.Response;

/**
 * Reply to the affiliates request.
 */
public class AffiliatesResponse extends Response {
    public Affiliate[] affiliates;
}
