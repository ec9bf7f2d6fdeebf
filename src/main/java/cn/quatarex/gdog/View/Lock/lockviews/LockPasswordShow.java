/*
 * Wraps the lock_password_show layout, which either shows a password text or a progress indicator,
 * for use by an activity. createView must be called first, because it inflates the layout and
 * binds the views that setPassword and setLoading change; each call also registers a one-shot
 * layout listener that sizes the root to a 300 dp square.
 */
package cn.quatarex.gdog.View.Lock.lockviews;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.quatarex.library.Utils.DisplayUtils;
import cn.quatarex.library.Widget.MarqueeIconTextView;

import com.quatarex.watch2.R;

import java.lang.ref.WeakReference;

/**
 * 开锁密码展示视图
 */

public class LockPasswordShow
{
	/**
	 * Holds the activity only weakly, so getActivity returns null once the activity has been
	 * garbage collected.
	 */
	private WeakReference<Activity>   activityRef;

	private View                      root;

	private RelativeLayout            contentLayout;
	private MarqueeIconTextView       passwordText;
	private LinearLayout              progressLayout;

	private LockPasswordShow()
	{

	}

	public LockPasswordShow( Activity activity )
	{
		if( activity == null )
		{
			throw new RuntimeException( "new GdLockPasswordShow(@NonNull Activity)" );
		}

		activityRef = new WeakReference<>( activity );
	}

	public Activity getActivity()
	{
		return activityRef.get();
	}

	/**
	 * Requires createView to have run; before that passwordText is null.
	 */
	public LockPasswordShow setPassword( CharSequence password )
	{
		passwordText.setText( password );
		return this;
	}

	/**
	 * Shows exactly one of the two areas: true hides the password and shows progress, false does
	 * the opposite.
	 */
	public LockPasswordShow setLoading( boolean isLoading )
	{
		contentLayout.setVisibility( isLoading ? View.GONE : View.VISIBLE );
		progressLayout.setVisibility( isLoading ? View.VISIBLE : View.GONE );
		return this;
	}

	public View createView()
	{
		if( root == null )
		{
			// Inflated once with the application context and no parent, so the caller must attach
			// the root to a container.
			root = LayoutInflater.from( getActivity().getApplicationContext() ).inflate( R.layout.lock_password_show, null, false );

			contentLayout = root.findViewById( R.id.LockPasswShowFrRlVal );
			passwordText = root.findViewById( R.id.LockPasswShowFrRlValMitvPassw );
			progressLayout = root.findViewById( R.id.LockPasswShowFrLlProgress );
		}

		// Registered on every createView call even when the root is reused; each listener removes
		// itself on its first layout pass.
		root.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN )
				{
					root.getViewTreeObserver().removeGlobalOnLayoutListener( this );
				}
				else
				{
					root.getViewTreeObserver().removeOnGlobalLayoutListener( this );
				}

				// getLayoutParams is null until the root is in a parent, so the root must be
				// attached before its first layout.
				ViewGroup.LayoutParams lp = root.getLayoutParams();
				// Width and height are both set to 300 dp converted to pixels for the activity.
				lp.width = lp.height = DisplayUtils.dp2px( getActivity(), 300f );

				root.setLayoutParams( lp );
			}
		} );

		return root;
	}

}
