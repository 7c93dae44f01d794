package ai.grazie.code.features.common.completion

/**
 * Marks a feature of the code agents that works through a model.
 */
public interface AiCodeFeature
