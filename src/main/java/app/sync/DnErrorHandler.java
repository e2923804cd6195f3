/*
 * Logs failed DN requests the same way, under the log tag of the UserDNService.
 */
package app.sync;

import com.zenlaro.client.android.services.UserDNService;

public class DnErrorHandler extends AuthTokenErrorHandler {
    public DnErrorHandler(UserDNService service) {
        super(service);
    }
}
