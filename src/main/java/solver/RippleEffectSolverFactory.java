package solver;

import solver.sat.RippleEffectSATSolver;
import solver.simple.RippleEffectSimpleSolver;
import solver.whatif.RippleEffectWhatIfSolver;

/**
 * factory for RippleEffectSolver
 * 
 *
 */
public class RippleEffectSolverFactory {

	/**
	 * type of a RippleEffectSolver
	 *
	 */
	public enum SolverType{
		DefaultSolver, SimpleSolver, ExtendedSimpleSolver, WhatIfSolver, SATSolver
	}
	
	/**
	 * @param type
	 * @return new solver depending on type
	 */
	public static RippleEffectSolver newSolver(SolverType type){
		// A null type throws NullPointerException here, since switching on a null enum
		// dereferences it.
		switch(type){
		case DefaultSolver:
			return newDefaultSolver();
		case SimpleSolver:
			return newSimpleSolver();
		case ExtendedSimpleSolver:
			return newExtendedSimpleSolver();
		case WhatIfSolver:
			return newWhatIfSolver();
		case SATSolver:
			return newSATSolver();
		}
		// Only reached when type is null-free but not matched by any case; unmatched types fall
		// back to the default solver.
		return newDefaultSolver();
	}
	
	/**
	 * @return new default solver
	 */
	private static RippleEffectSolver newDefaultSolver(){
		// The default solver is the SAT solver, so DefaultSolver and SATSolver build the same kind
		// of object.
		return newSATSolver();
	}
	
	/**
	 * @return new simple solver {@link RippleEffectSimpleSolver}
	 */
	private static RippleEffectSolver newSimpleSolver(){
		// The flag false selects the plain simple solver; true gives the extended variant.
		return new RippleEffectSimpleSolver(false);
	}
	
	/**
	 * @return new ExtendedSimpleSolver {@link RippleEffectSimpleSolver}
	 */
	private static RippleEffectSolver newExtendedSimpleSolver(){
		return new RippleEffectSimpleSolver(true);
	}
	
	/**
	 * @return new RippleEffectWhatIfSolver {@link RippleEffectWhatIfSolver}
	 */
	private static RippleEffectSolver newWhatIfSolver(){
		return new RippleEffectWhatIfSolver();
	}
	
	/**
	 * @return new SATSolver {@link RippleEffectSATSolver}
	 */
	private static RippleEffectSolver newSATSolver(){
		return new RippleEffectSATSolver();
	}

}
