/*
 * Logs failed user auth requests the same way, under the log tag of the UserAuthService.
 */
package app.sync;

import com.zenlaro.client.android.services.UserAuthService;

public class UserAuthErrorHandler extends AuthTokenErrorHandler {
    public UserAuthErrorHandler(UserAuthService service) {
        super(service);
    }
}
