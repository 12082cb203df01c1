/*
 * Declares the hook that tells a model whether to use hyper ODM boots.
 */
package net.galdelix.client;

public interface HyperOdmBootsModelState {
    void galdelix$setUseHyperOdmBoots(boolean useHyperOdmBoots);
}
