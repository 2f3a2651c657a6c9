/* Part of the rating dialog stand-in (see FiveStarsDialog): takes a rating above the bound. */
package angtrim.com.fivestarslibrary;

public interface ReviewListener {

    void onReview(int stars);
}
