package unnamed;

/**
 * The reply struct as the table code names it. Every {@link ResponseData} is one.
 */
public interface doslja {
}
