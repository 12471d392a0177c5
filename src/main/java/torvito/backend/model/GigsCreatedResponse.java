package torvito.backend.model;

/**
 * The gigs page's result: the task shown, coins earned and the task submitted.
 */
public class GigsCreatedResponse {
    public String title;
    public int task_id;
    public int coin;
    public int current_coin;
    public int submitted_id;
}
