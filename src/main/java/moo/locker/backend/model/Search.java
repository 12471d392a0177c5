package moo.locker.backend.model;

/**
 * One search suggestion from the server: an app, a store or a web search ("offer", "cashback",
 * "web").
 */
public class Search {
    public String app_id;
    public String title;
    public String type;
}
