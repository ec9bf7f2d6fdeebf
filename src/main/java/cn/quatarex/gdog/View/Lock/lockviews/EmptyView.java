/*
 * Builds a simple placeholder view from the empty_view layout, with an icon, a main title and a
 * subtitle, each able to take its own click listener. Callers get a builder from EmptyView.create,
 * set the parts they want with chained setters, then call createView, which copies the stored
 * values into a freshly inflated view.
 */
package cn.quatarex.gdog.View.Lock.lockviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;

import com.joanzapata.iconify.widget.IconTextView;
import com.quatarex.watch2.R;

/**
 * 空视图
 */

public class EmptyView
{
	/**
	 * Entry point for the builder; the context given here is used both for resource strings and
	 * for inflation.
	 */
	public static EmptyViewBuilder create( Context context )
	{
		return new EmptyViewBuilder( context );
	}

	public static class EmptyViewBuilder
	{
		private Context            context;
		private Drawable           icon;
		private String             title;
		private String             subTitle;
		private View.OnClickListener iconListener;
		private View.OnClickListener titleListener;
		private View.OnClickListener subTitleListener;

		public EmptyViewBuilder( Context context )
		{
			setContext( context );
		}

		private EmptyViewBuilder setContext( Context context )
		{
			this.context = context;
			return this;
		}

		/**
		 * The title can only be given as a string resource; getString throws
		 * Resources.NotFoundException for an unknown id.
		 */
		public EmptyViewBuilder setTitle( int titleRes, View.OnClickListener l )
		{
			title = getContext().getString( titleRes );
			titleListener = l;
			return this;
		}

		public EmptyViewBuilder setIcon( Drawable drawable, View.OnClickListener l )
		{
			icon = drawable;
			iconListener = l;
			return this;
		}

		/**
		 * Takes the subtitle as ready text; setSubTitleRes below is the resource-id form, and
		 * whichever is called last wins.
		 */
		public EmptyViewBuilder setSubTitle( String title, View.OnClickListener l )
		{
			subTitle = title;
			subTitleListener = l;
			return this;
		}

		public String getTitle()
		{
			return title;
		}

		public EmptyViewBuilder setSubTitleRes( int titleRes, View.OnClickListener l )
		{
			subTitle = getContext().getString( titleRes );
			subTitleListener = l;
			return this;
		}

		public String getSubTitle()
		{
			return subTitle;
		}

		public Drawable getIcon()
		{
			return icon;
		}

		public Context getContext()
		{
			return context;
		}

		/**
		 * Each call inflates a new view, so one builder can produce several independent copies;
		 * unset parts are passed through as null, leaving that widget with no image or text and no
		 * click listener.
		 */
		public View createView()
		{
			// Inflated with no parent, so the layout_ attributes on the XML root are not applied
			// and the caller must attach the view to a parent itself.
			View view = LayoutInflater.from( getContext() ).inflate( R.layout.empty_view, null, false );

			AppCompatImageView     iconView     = view.findViewById( R.id.gdEmptyViewIv );
			IconTextView           titleView    = view.findViewById( R.id.gdEmptyViewMainTitle );
			IconTextView           subTitleView = view.findViewById( R.id.gdEmptyViewSubTitle );

			iconView.setImageDrawable( getIcon() );
			iconView.setOnClickListener( iconListener );

			titleView.setText( getTitle() );
			titleView.setOnClickListener( titleListener );

			subTitleView.setText( getSubTitle() );
			subTitleView.setOnClickListener( subTitleListener );

			return view;
		}

	}
}
