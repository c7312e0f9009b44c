package unnamed;

import okhttp3.RequestBody;

/**
 * A request body that reports its upload progress; AppRequestBody.wrap takes one.
 */
public abstract class ProgressRequestBody extends RequestBody {
}
