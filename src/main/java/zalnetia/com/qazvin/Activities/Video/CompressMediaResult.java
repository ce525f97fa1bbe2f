package zalnetia.com.qazvin.Activities.Video;

/**
 * The file to attach after CompressMediaAsync: the compressed copy, or the original when nothing was
 * compressed.
 */
public class CompressMediaResult {
    private final String outputPath;
    private final boolean comressionSuccessfull;

    public CompressMediaResult(String outputPath, boolean comressionSuccessfull) {
        this.outputPath = outputPath;
        this.comressionSuccessfull = comressionSuccessfull;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public boolean isComressionSuccessfull() {
        return comressionSuccessfull;
    }
}
