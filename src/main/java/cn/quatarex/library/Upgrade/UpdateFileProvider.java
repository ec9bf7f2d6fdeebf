/*
 * A FileProvider subclass that adds nothing, so it behaves exactly like FileProvider.
 */
package cn.quatarex.library.Upgrade;

import android.support.v4.content.FileProvider;

public class UpdateFileProvider extends FileProvider {

}
