/*
 * Shows a list of LockImage entries one at a time in a Dialog, with a title, a date, an "n /
 * total" index and four buttons for rotating and paging. The outer class owns the list and the
 * current position, while the inner ViewHolder inflates and caches the views and forwards button
 * clicks through DlgOnClickDelegate back to the outer paging and rotation methods. Callers go
 * through showIndex, which clamps the position and calls refresh; refresh shows the dialog, which
 * forces the holder to build its views, then showImage fills them and decides which buttons are
 * enabled. During a rotation all buttons are disabled and a saved snapshot of their enabled flags
 * is restored when the 1000 ms animation ends.
 */
package cn.quatarex.gdog.View.Lock.lockviews;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import cn.quatarex.gdog.Net.bean.lock.LockImage;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.Utils.DisplayUtils;
import cn.quatarex.library.Widget.MarqueeIconTextView;
import cn.quatarex.library.Widget.drawable.DrawableSelector;
import cn.quatarex.library.Widget.percentlayout.PercentLinearLayout;

import com.bumptech.glide.Glide;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.quatarex.watch2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 异常图片显示Dialog
 */

public class ExceptionImageDialog
{

	/**
	 * Callback from the button bar to the dialog; the ViewHolder requires a non-null one.
	 */
	private interface DlgOnClickDelegate
	{
		void onRotateLeft();

		void onPrev();

		void onNext();

		void onRotateRight();
	}

	private class ViewHolder
	{
		private Context   context;
		private View      view;

		/**
		 * Snapshot of the four buttons' enabled flags in the order rotate-left, prev, next,
		 * rotate-right; written by setButtonsEnabled with backup true and read by
		 * restoreButtonsEnabled.
		 */
		private boolean[] enabledStates;

		private AppCompatImageView     imageView;

		private MarqueeIconTextView    titleView;
		private MarqueeIconTextView    timeView;
		private MarqueeIconTextView    indexView;

		private AppCompatImageView     rotateLeftView;
		private AppCompatImageView     prevView;
		private AppCompatImageView     nextView;
		private AppCompatImageView     rotateRightView;

		private LinearLayout           barLayout;

		private DlgOnClickDelegate     delegate;

		/**
		 * One listener serves all four buttons and dispatches on view id; clicks from any other id
		 * are ignored.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				switch( v.getId() )
				{
					case R.id.GdActExceptionImageDialogViewBarRotateLeft:   // 向左旋转
						if( delegate != null )
						{
							delegate.onRotateLeft();
						}
						break;
					case R.id.GdActExceptionImageDialogViewBarPrev:         // 前一张
						if( delegate != null )
						{
							delegate.onPrev();
						}
						break;
					case R.id.GdActExceptionImageDialogViewBarNext:         // 后一张
						if( delegate != null )
						{
							delegate.onNext();
						}
						break;
					case R.id.GdActExceptionImageDialogViewBarRotateRight:  // 向右旋转
						if( delegate != null )
						{
							delegate.onRotateRight();
						}
						break;
				}
			}
		};

		/**
		 * Both arguments are required and a null throws at once, so the delegate null checks in
		 * the click listener never fail in practice.
		 */
		public ViewHolder( Context context, DlgOnClickDelegate delegate )
		{
			if( context == null || delegate == null )
			{
				throw new RuntimeException( "new GdExceptionImageDialog.Builder(@NonNull Context, @NonNull DlgOnClickDelegate)" );
			}

			this.context = context;
			this.delegate = delegate;

			enabledStates = new boolean[ 4 ];
		}

		public MarqueeIconTextView getTitleView()
		{
			return titleView;
		}

		/**
		 * All view getters return null until createView has run, so this must only be called after
		 * the dialog's content view is built. With backup true the current flags are saved first,
		 * so restoreButtonsEnabled can return to them later.
		 */
		public void setButtonsEnabled( boolean rotateLeftEnabled, boolean prevEnabled, boolean nextEnabled, boolean rotateRightEnabled, boolean backup )
		{
			if( backup )
			{
				enabledStates[ 0 ] = getRotateLeftView().isEnabled();
				enabledStates[ 1 ] = getPrevView().isEnabled();
				enabledStates[ 2 ] = getNextView().isEnabled();
				enabledStates[ 3 ] = getRotateRightView().isEnabled();
			}

			getRotateLeftView().setEnabled( rotateLeftEnabled );
			getPrevView().setEnabled( prevEnabled );
			getNextView().setEnabled( nextEnabled );
			getRotateRightView().setEnabled( rotateRightEnabled );
		}

		public MarqueeIconTextView getTimeView()
		{
			return timeView;
		}

		public AppCompatImageView getImageView()
		{
			return imageView;
		}

		public MarqueeIconTextView getIndexView()
		{
			return indexView;
		}

		public AppCompatImageView getRotateLeftView()
		{
			return rotateLeftView;
		}

		public AppCompatImageView getPrevView()
		{
			return prevView;
		}

		public AppCompatImageView getNextView()
		{
			return nextView;
		}

		public AppCompatImageView getRotateRightView()
		{
			return rotateRightView;
		}

		/**
		 * Builds the views only once; later calls return the cached view, so the layout listeners
		 * below are registered only once.
		 */
		public View createView()
		{
			if( view == null )
			{
				view = LayoutInflater.from( context ).inflate( R.layout.act_exception_image_dialog, null );

				titleView = view.findViewById( R.id.GdActExceptionImageDialogViewMitvTitle );
				timeView = view.findViewById( R.id.GdActExceptionImageDialogViewMitvTime );
				imageView = view.findViewById( R.id.GdActExceptionImageDialogViewImgIv );
				indexView = view.findViewById( R.id.GdActExceptionImageDialogViewMitvIndex );

				barLayout = view.findViewById( R.id.GdActExceptionImageDialogViewBarLl );
				rotateLeftView = view.findViewById( R.id.GdActExceptionImageDialogViewBarRotateLeft );
				prevView = view.findViewById( R.id.GdActExceptionImageDialogViewBarPrev );
				nextView = view.findViewById( R.id.GdActExceptionImageDialogViewBarNext );
				rotateRightView = view.findViewById( R.id.GdActExceptionImageDialogViewBarRotateRight );

				imageView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						// Width 0 means the first layout pass has not happened; the listener stays
						// registered until a pass with a positive width, then removes itself with
						// the API-level method available on this platform version.
						if( imageView.getWidth() > 0 )
						{
							if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
							{
								imageView.getViewTreeObserver().removeOnGlobalLayoutListener( this );
							}
							else
							{
								imageView.getViewTreeObserver().removeGlobalOnLayoutListener( this );
							}

							DisplayMetrics       dm = DisplayUtils.getDisplayMetrics( context );
							PercentLinearLayout.LayoutParams lp = ( PercentLinearLayout.LayoutParams ) imageView.getLayoutParams();
							// The image is made square at 80% of the shorter screen side less 20
							// dp; on a 1080 x 1920 screen where dp2px(20) gives 60, that is (1080
							// - 60) * 0.8 = 816 px each way.
							lp.width = lp.height = ( int ) ( ( Math.min( dm.widthPixels, dm.heightPixels ) - DisplayUtils.dp2px( context, 20f ) ) * 0.8f );
							imageView.setLayoutParams( lp );
						}
					}
				} );

				// Icons and click listeners are attached here, after the bar's layout, so the
				// buttons do not respond to clicks before the bar has been laid out.
				barLayout.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						int height = barLayout.getHeight();
						// Until the bar has a positive height the listener stays registered and
						// the body below still runs with height 0 on each pass; the first pass
						// with a real height removes it.
						if( height > 0 )
						{
							if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
							{
								barLayout.getViewTreeObserver().removeOnGlobalLayoutListener( this );
							}
							else
							{
								barLayout.getViewTreeObserver().removeGlobalOnLayoutListener( this );
							}
						}

						// Icon sizes follow the bar height: a 100 px bar gives 60 px paging
						// chevrons and 48 px rotate icons (60 * 0.8).
						int textSize = ( int ) ( height * 0.6f );

						// Each button gets two icon variants, one tinted colorPrimary and one
						// colorAccent, combined by DrawableSelector.
						rotateLeftView.setImageDrawable( DrawableSelector.create( new IconDrawable( context, MaterialCommunityIcons.mdi_rotate_left ).colorRes( R.color.colorPrimary ).sizePx( ( int ) ( textSize * 0.8f ) ),
								new IconDrawable( context, MaterialCommunityIcons.mdi_rotate_left ).colorRes( R.color.colorAccent ).sizePx( ( int ) ( textSize * 0.8f ) ) ) );
						rotateRightView.setImageDrawable( DrawableSelector.create( new IconDrawable( context, MaterialCommunityIcons.mdi_rotate_right ).colorRes( R.color.colorPrimary ).sizePx( ( int ) ( textSize * 0.8f ) ),
								new IconDrawable( context, MaterialCommunityIcons.mdi_rotate_right ).colorRes( R.color.colorAccent ).sizePx( ( int ) ( textSize * 0.8f ) ) ) );
						prevView.setImageDrawable( DrawableSelector.create( new IconDrawable( context, MaterialCommunityIcons.mdi_chevron_left ).colorRes( R.color.colorPrimary ).sizePx( textSize ),
								new IconDrawable( context, MaterialCommunityIcons.mdi_chevron_left ).colorRes( R.color.colorAccent ).sizePx( textSize ) ) );
						nextView.setImageDrawable( DrawableSelector.create( new IconDrawable( context, MaterialCommunityIcons.mdi_chevron_right ).colorRes( R.color.colorPrimary ).sizePx( textSize ),
								new IconDrawable( context, MaterialCommunityIcons.mdi_chevron_right ).colorRes( R.color.colorAccent ).sizePx( textSize ) ) );

						rotateLeftView.setOnClickListener( clickListener );
						prevView.setOnClickListener( clickListener );
						nextView.setOnClickListener( clickListener );
						rotateRightView.setOnClickListener( clickListener );
					}
				} );
			}

			return view;
		}

		/**
		 * Reapplies the flags saved by the last setButtonsEnabled call made with backup true.
		 */
		public void restoreButtonsEnabled()
		{
			getRotateLeftView().setEnabled( enabledStates[ 0 ] );
			getPrevView().setEnabled( enabledStates[ 1 ] );
			getNextView().setEnabled( enabledStates[ 2 ] );
			getRotateRightView().setEnabled( enabledStates[ 3 ] );
		}
	}

	/**
	 * Index of the image being shown; kept in range by setPosition and wrapped by the modulo in
	 * refresh.
	 */
	private int                 position;
	
	private Activity            activity;
	
	private List<LockImage>     images;
	
	private ViewHolder          holder;
	
	private Dialog              dialog;

	private ExceptionImageDialog()
	{

	}

	public ExceptionImageDialog( Activity activity )
	{
		this( activity, null );
	}

	/**
	 * Only the activity is required; a null list is allowed and is replaced by an empty one when
	 * first read.
	 */
	public ExceptionImageDialog( Activity activity, List<LockImage> images )
	{
		if( activity == null )
		{
			throw new RuntimeException( "new GdExceptionImageDialog(@NonNull Activity, @Nullable List<LockImage>)" );
		}

		this.activity = activity;
		position = 0;
		setImages( images );
	}

	/**
	 * Never returns null, so the size checks elsewhere work before any images have been set.
	 */
	private List<LockImage> getImages()
	{
		if( images == null )
		{
			images = new ArrayList<>();
		}
		return images;
	}

	private void showImage( LockImage image )
	{
		if( image == null )
		{
			// With no image, a placeholder resource is shown and all three text fields are
			// cleared.
			getHolder().getImageView().setImageResource( R.mipmap.placeholder_image_vaild );
			getHolder().getTitleView().setText( "" );
			getHolder().getTimeView().setText( "" );
			getHolder().getIndexView().setText( "" );
		}
		else
		{
			// The load URL is the download base URL followed by the image's Url value; the other
			// placeholder is shown until the load finishes.
			Glide.with( activity )
					.load( RetrofitHelper.URL_DOWNLOAD + image.Url() )
					.centerCrop()
					.placeholder( ContextCompat.getDrawable( activity, R.mipmap.placeholder_image_invaild ) )
					.listener( null )
					.crossFade()
					.into( getHolder().getImageView() );

			// Reason codes 0 and 5 leave the title blank; any other code is mapped through
			// ExceptionType.ordinalOf and its Reason text is shown.
			if( image.Reason() != 0 && image.Reason() != 5 )
			{
				getHolder().getTitleView().setText( LockImage.ExceptionType.ordinalOf( image.Reason() ).Reason() );
			}
			else
			{
				getHolder().getTitleView().setText( "" );
			}
			getHolder().getTimeView().setText( image.Date() );
			// Index text is one-based: position 2 of 5 images reads "3 / 5".
			getHolder().getIndexView().setText( ( position + 1 ) + " / " + getImages().size() );
		}

		if( getImages().size() == 0 )
		{
			// With an empty list every button is disabled; backup true also stores the flags that
			// were set before.
			getHolder().setButtonsEnabled( false, false, false, false, true );
		}
		else
		{
			// Rotation stays available, prev is disabled on the first image and next on the last:
			// with 3 images at position 2, prev is enabled and next is not.
			getHolder().setButtonsEnabled( true, position != 0, position + 1 < getImages().size(), true, true );
		}
	}

	private ExceptionImageDialog setPosition( int position )
	{
		this.position = position;

		// Clamps into 0..size-1: with 5 images, 7 becomes 4, 2 stays 2 and -3 becomes 0. An empty
		// list first sets -1 and the next check lifts it to 0.
		if( getImages().size() <= this.position + 1 )
		{
			this.position = getImages().size() - 1;
		}

		if( this.position < 0 )
		{
			this.position = 0;
		}

		return this;
	}

	private void refresh()
	{
		com.litesuits.common.b.a.a( activity );

		// The dialog is shown before showImage because creating it is what makes the holder
		// inflate its views; showImage would hit null views otherwise.
		getDialog().show();

		LockImage image = null;

		if( getImages().size() > 0 )
		{
			// Wraps the index into the list: position 3 with 3 images becomes 0.
			position %= getImages().size();
			image = getImages().get( position );
		}

		showImage( image );
	}

	private void showPrevious()
	{
		position--;

		if( position == 0 )
		{
			position = 0;
		}

		refresh();
	}

	/**
	 * The next button is enabled only when a later image exists, and refresh wraps any index that
	 * reaches the list size.
	 */
	private void showNext()
	{
		position++;

		if( getImages().size() == position + 1 )
		{
			position = getImages().size() - 1;
		}

		refresh();
	}

	private void rotateLeft()
	{
		// Refresh runs first so the current image and button states are in place before the
		// animation starts from the view's current rotation.
		refresh();
		float rotation = getHolder().getImageView().getRotation();
		// Rotation accumulates: each press animates 90 degrees further counter-clockwise from
		// wherever the last rotation ended.
		ObjectAnimator rotate = ObjectAnimator.ofFloat( getHolder().getImageView(), "rotation", rotation, rotation - 90f );

		AnimatorSet set = new AnimatorSet();
		set.play( rotate );
		set.setDuration( 1000 );
		set.addListener( new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart( Animator animation )
			{
				// Disables every button for the length of the animation and saves their previous
				// flags, so a second rotation or a page change cannot start mid-animation.
				getHolder().setButtonsEnabled( false, false, false, false, true );
			}

			@Override
			public void onAnimationEnd( Animator animation )
			{
				// Brings back the flags saved at the animation's start, i.e. the ones showImage
				// set during the preceding refresh.
				getHolder().restoreButtonsEnabled();
			}

			@Override
			public void onAnimationCancel( Animator animation )
			{

			}

			@Override
			public void onAnimationRepeat( Animator animation )
			{

			}
		} );
		set.start();
	}

	private void rotateRight()
	{
		refresh();
		float rotation = getHolder().getImageView().getRotation();
		// Mirror of rotateLeft, turning clockwise by 90 degrees per press.
		ObjectAnimator rotate = ObjectAnimator.ofFloat( getHolder().getImageView(), "rotation", rotation, rotation + 90f );

		AnimatorSet set = new AnimatorSet();
		set.play( rotate );
		set.setDuration( 1000 );
		set.addListener( new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart( Animator animation )
			{
				getHolder().setButtonsEnabled( false, false, false, false, true );
			}

			@Override
			public void onAnimationEnd( Animator animation )
			{
				getHolder().restoreButtonsEnabled();
			}

			@Override
			public void onAnimationCancel( Animator animation )
			{

			}

			@Override
			public void onAnimationRepeat( Animator animation )
			{

			}
		} );
		set.start();
	}

	/**
	 * Bridges the holder's button clicks to this dialog's private paging and rotation methods.
	 */
	private DlgOnClickDelegate delegate = new DlgOnClickDelegate()
	{
		@Override
		public void onRotateLeft()
		{
			rotateLeft();
		}

		@Override
		public void onPrev()
		{
			showPrevious();
		}

		@Override
		public void onNext()
		{
			showNext();
		}

		@Override
		public void onRotateRight()
		{
			rotateRight();
		}
	};

	/**
	 * Creates the holder lazily, bound to the activity and the delegate above.
	 */
	private ViewHolder getHolder()
	{
		if( holder == null )
		{
			holder = new ViewHolder( activity, delegate );
		}

		return holder;
	}

	/**
	 * The dialog is created once with the holder's view as content and reused for every refresh.
	 */
	private Dialog getDialog()
	{
		if( dialog == null )
		{
			dialog = new Dialog( activity, R.style.AudioRecorderDialogTheme );
			dialog.setContentView( getHolder().createView() );
		}

		return dialog;
	}

	//设置显示图片的数据
	public ExceptionImageDialog setImages( List<LockImage> images )
	{
		// The list is stored as given, not copied, and the position is not rechecked here; the
		// next showIndex clamps it.
		this.images = images;
		return this;
	}

	//显示指定的图片
	public void showIndex( int index )
	{
		// Clamps the requested index, then shows the dialog with that image.
		setPosition( index );
		refresh();
	}

}
