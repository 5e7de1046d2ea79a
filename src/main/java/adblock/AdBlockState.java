package adblock;

/**
 * A reading of ad blocking's status.
 */
public class AdBlockState {
    private final AdBlockStatus status;

    public AdBlockState(AdBlockStatus status) {
        this.status = status;
    }

    public AdBlockStatus getStatus() {
        return status;
    }
}
