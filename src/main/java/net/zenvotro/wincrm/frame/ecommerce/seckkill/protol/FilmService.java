package net.zenvotro.wincrm.frame.ecommerce.seckkill.protol;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The house-query service of the Sun100ps build. Nothing in this app starts it: WinCRMApp only
 * stops it when the process ends. So it has no work of its own here.
 */
public class FilmService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
