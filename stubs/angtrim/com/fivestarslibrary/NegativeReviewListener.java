/* Part of the rating dialog stand-in (see FiveStarsDialog): takes a rating at or below the bound. */
package angtrim.com.fivestarslibrary;

public interface NegativeReviewListener {

    void onNegativeReview(int stars);
}
