/*
 * One static template shared by file job notifications. It holds the "file_job" channel with its
 * name and description strings, plus a color, an icon and the "progress" category.
 */
package app.filejob;

import com.ekia.files.farchiver.R;

import common.util.NotificationChannelTemplate;
import common.util.NotificationTemplate;

public final class NotificationConfig {
    public static final NotificationTemplate channelConfig = new NotificationTemplate(new NotificationChannelTemplate("file_job"
            , R.string.notification_channel_file_job_name, 2
            , R.string.notification_channel_file_job_description, null, Boolean.FALSE, null, null, null, null, null
            , null, null, null, 16336), R.color.color_primary, R.drawable.notification_icon, null, null, Boolean.TRUE
            , null, "progress", -1, 88);
}
