/*
 * Carries an SEO page payload bound to a "seo" XML root by Simple XML: one article card, lists of
 * related article, search and image cards, and lists of deal and result entries, on top of what
 * Result holds. Every element is optional, so absent ones leave their field null. Each list has a
 * getter, a setter that stores the caller's list, and an add method that creates the list on first
 * use, so the getters may return null until something is added or read.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "seo")
public class Seo extends Result implements Serializable {

    private static final long serialVersionUID = -1;

    @Element(required = false)
    private RichCard article;

    /**
     * Not inline, so Simple XML expects these entries inside a wrapping element named after the
     * field, as it does for each list below.
     */
    @ElementList(required = false)
    private ArrayList<RichCard> relatedArticles;

    @ElementList(required = false)
    private ArrayList<RichCard> relatedSearches;

    @ElementList(required = false)
    private ArrayList<RichCard> relatedImages;

    @ElementList(required = false)
    private ArrayList<FullResult> deals;

    @ElementList(required = false)
    private ArrayList<FullResult> results;

    public RichCard getArticle() {
        return article;
    }

    public void setArticle(RichCard article) {
        this.article = article;
    }

    public ArrayList<RichCard> getRelatedArticles() {
        return relatedArticles;
    }

    public void setRelatedArticles(ArrayList<RichCard> relatedArticles) {
        this.relatedArticles = relatedArticles;
    }

    public void addRelatedArticle(RichCard relatedArticle) {
        // Creating the list only on the first add keeps it null for a page without related
        // articles, so the optional element is left out when writing.
        if (this.relatedArticles == null)
            this.relatedArticles = new ArrayList<>();
        this.relatedArticles.add(relatedArticle);
    }

    public ArrayList<RichCard> getRelatedSearches() {
        return relatedSearches;
    }

    public void setRelatedSearches(ArrayList<RichCard> relatedSearches) {
        this.relatedSearches = relatedSearches;
    }

    public void addRelatedSearch(RichCard search) {
        if (this.relatedSearches == null)
            this.relatedSearches = new ArrayList<>();
        this.relatedSearches.add(search);
    }

    public ArrayList<RichCard> getRelatedImages() {
        return relatedImages;
    }

    public void setRelatedImages(ArrayList<RichCard> relatedImages) {
        this.relatedImages = relatedImages;
    }

    public void addRelatedImage(RichCard relatedImage) {
        if (this.relatedImages == null)
            this.relatedImages = new ArrayList<>();
        this.relatedImages.add(relatedImage);
    }

    public ArrayList<FullResult> getDeals() {
        return deals;
    }

    public void setDeals(ArrayList<FullResult> deals) {
        this.deals = deals;
    }

    public void addDeal(FullResult deal) {
        if (this.deals == null)
            this.deals = new ArrayList<>();
        this.deals.add(deal);
    }

    public ArrayList<FullResult> getResults() {
        return results;
    }

    public void setResults(ArrayList<FullResult> results) {
        this.results = results;
    }

    public void addResult(FullResult result) {
        if (this.results == null)
            this.results = new ArrayList<>();
        this.results.add(result);
    }

}
