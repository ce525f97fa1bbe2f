package zalnetia.com.qazvin.Activities.Entity;

/**
 * The kinds of media that CompressMediaAsync handles.
 */
public enum MyMediaType {
    IMAGE,
    VIDEO
}
