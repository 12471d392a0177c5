package torvito.backend.model;

/**
 * Reply to an invitation code: who invited and the coins the new member gets.
 */
public class InviteResponse extends Response {
    public String avatar;
    public String fullname;
    public int coin;
}
