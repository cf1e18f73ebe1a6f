package core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The filament chains of one image.
 */
public class DataFilaments
{
    /**
     * Package-private: DataImage reads and changes this list directly.
     */
    final List<FilamentChain> m_chains;

    /**
     * Each filament becomes a chain, in the given order.
     */
    public DataFilaments(List<Filament> filaments)
    {
        m_chains = new ArrayList<FilamentChain>();
        for (Filament filament : filaments)
            m_chains.add(new FilamentChain(filament));
    }

    /**
     * @param keep_order true keeps the given order, false sorts the chains longest first
     */
    public DataFilaments(List<FilamentChain> chains, boolean keep_order)
    {
        // A copy, so sorting leaves the caller's list in its order; the chains themselves are
        // shared.
        m_chains = new ArrayList<FilamentChain>(chains);
        if (!keep_order)
            m_chains.sort(Comparator.comparingLong(FilamentChain::getLength).reversed());
    }
}
