/*
 * Read-only comment: text, submit time string and an agree flag.
 */
package zalnetia.com.qazvin.Models;

public class PoolComment {
    private String Comment;
    private String SubmitTime;
    private boolean IsAgree;

    public String getComment() {
        return Comment;
    }

    public String getSubmitTime() {
        return SubmitTime;
    }

    /**
     * Named isAgree, not isIsAgree.
     */
    public boolean isAgree() {
        return IsAgree;
    }
}
