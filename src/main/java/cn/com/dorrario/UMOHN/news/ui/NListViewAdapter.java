/*
 * Binds a list of NewsItem objects to rows, choosing for each item either a layout with a picture
 * or a text-only layout. getItemViewType and getView use the same test on the image field, so a
 * row the list recycles to getView has the layout the current item needs. Pictures load through
 * the supplied ImageLoader with the given display options. A tap on a row goes to the
 * NewsInterface set through setNewsInterface.
 */
package cn.com.dorrario.UMOHN.news.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.news.NewsItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NListViewAdapter extends BaseAdapter{

    /**
     * Keeps the row's child views in the row's tag so a recycled row skips the findViewById
     * lookups; news_image stays null for text-only rows.
     */
    static class ViewHolder{
        ImageView news_image;
        TextView news_title;
        TextView news_time;
    }

    /**
     * Values returned by getItemViewType; as BaseAdapter requires, they must lie between 0 and
     * getViewTypeCount() minus 1.
     */
    private interface ViewTypes{
        int CONTAIN_IMAGE = 0;
        int WITHOUT_IMAGE = 1;
    }

    private List<NewsItem> list = null;

    private DisplayImageOptions options = null;
    private ImageLoader imageLoader = null;

    private LayoutInflater inflater;

    public interface NewsInterface{
        public void showDetails(NewsItem item);
    }

    private NewsInterface newsInterface;

    public NListViewAdapter(Context context, List<NewsItem> list, DisplayImageOptions options, ImageLoader loader) {
        super();
        this.list = list;
        this.options = options;
        this.imageLoader = loader;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero rows, so no row is requested from it.
        if (this.list == null || list.size() <= 0)
            return 0;
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        NewsItem item = list.get(position);
        // An image value that is null, empty or the literal "noImage" selects the text-only
        // layout; getView repeats this test, and the two must stay identical or a recycled row
        // could lack the needed views.
        if (item.getNews_image()==null||item.getNews_image().length()<=0||item.getNews_image().equals("noImage"))
            return ViewTypes.WITHOUT_IMAGE;
        else
            return ViewTypes.CONTAIN_IMAGE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder viewHolder;
        final NewsItem newsItem = list.get(position);
        // A recycled row already carries its holder as its tag; only a new row is inflated and has
        // its views looked up.
        if (contentView == null)
        {
            viewHolder = new ViewHolder();

            if (newsItem.getNews_image()==null||newsItem.getNews_image().length()<=0||newsItem.getNews_image().equals("noImage"))
            {
                contentView = inflater.inflate(R.layout.news_list_item_no_image, null);
                viewHolder.news_time = (TextView) contentView.findViewById(R.id.news_item_time);
                viewHolder.news_image = null;
            }
            else
            {
                contentView = inflater.inflate(R.layout.news_list_item, null);
                viewHolder.news_image = (ImageView) contentView.findViewById(R.id.news_imageView);
                viewHolder.news_time = (TextView) contentView.findViewById(R.id.news_item_time);
            }

            viewHolder.news_title = (TextView) contentView.findViewById(R.id.news_title_con);
            contentView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) contentView.getTag();
        }

        // Only rows built from the picture layout have an image view, so text-only rows skip
        // loading.
        if (viewHolder.news_image!=null)
            imageLoader.displayImage(newsItem.getNews_image(), viewHolder.news_image, options);

        viewHolder.news_title.setText(newsItem.getTitle());

        // Shows at most the first ten characters of the creation time, so a 16-character value
        // keeps characters 0 to 9 and a shorter value appears whole.
        if (newsItem.getCreate_time().length()>=10)
            viewHolder.news_time.setText(newsItem.getCreate_time().substring(0,10));
        else
            viewHolder.news_time.setText(newsItem.getCreate_time());

        // A fresh listener is set on every bind so a recycled row reports its current item; taps
        // before setNewsInterface has been called do nothing.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newsInterface!=null)
                {
                    newsInterface.showDetails(newsItem);
                }
            }
        });
        return contentView;
    }

    public void setNewsInterface(NewsInterface newsInterface) {
        this.newsInterface = newsInterface;
    }
}
