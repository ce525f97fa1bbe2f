/*
 * Holds one user-facing error message; the no-argument constructor fills in a fixed default
 * message.
 */
package zalnetia.com.qazvin.Util.Network;

public class NetErrorModel {

    private String message;

    public NetErrorModel(String message){
        this.message = message;
    }

    public NetErrorModel(){
            this.message = "خطایی رخ داده است لطفا مجددا تلاش کنید";
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
