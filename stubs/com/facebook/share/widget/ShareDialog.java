// Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget): refuses a link share
// without a URL; the post id is made from the link.
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends FacebookDialogBase<ShareLinkContent, Sharer.Result> {
    public ShareDialog(Activity activity) {
        super(activity, 0xface + 1);
    }

    @Override
    protected String refusal(ShareLinkContent content) {
        Uri url = content.getContentUrl();
        return url == null || url.toString().isEmpty() ? "A link share needs a content URL" : null;
    }

    @Override
    protected String idOf(ShareLinkContent content) {
        // The post id is a hash of the link here; with the SDK it comes back from Facebook after
        // posting.
        return Integer.toHexString(content.getContentUrl().hashCode());
    }

    @Override
    protected Sharer.Result result(String postId) {
        return new Sharer.Result(postId);
    }
}
