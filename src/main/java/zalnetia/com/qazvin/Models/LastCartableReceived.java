/*
 * Holds one cartable action time as a string, read and written through a plain getter and setter.
 */
package zalnetia.com.qazvin.Models;

public class LastCartableReceived {
    private String CartableActionTime;

    public String getCartableActionTime() {
        return CartableActionTime;
    }

    public void setCartableActionTime(String cartableActionTime) {
        CartableActionTime = cartableActionTime;
    }
}
