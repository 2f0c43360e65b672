package solver.simple;

import java.awt.Point;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;

import solver.RippleEffectSolver;
import solver.Solution;
import solver.SolutionImpl;
import solver.UnmodifiablePuzzleGame;
import solver.UnsolvableException;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class RippleEffectSimpleSolver implements RippleEffectSolver {
	
	/**
	 * Bit set of candidate values: bit (v-1) is set when value v is still possible, so value 1 is
	 * bit 0 and value 5 is bit 4. Values must be at least 1.
	 */
	private class PossibleEntriesList implements Set<Byte>{
		private int entry;
		
		@Override
		public boolean add(Byte e) {
			if ((entry & 1<<(e-1)) != 0) return false;
			entry |= 1<<(e-1);
			return true;
		}

		@Override
		public void clear() {
			entry=0;	
		}

		@Override
		public boolean addAll(Collection<? extends Byte> c) {
			throw new NotImplementedException();
		}

		@Override
		public boolean containsAll(Collection<?> c) {
			throw new NotImplementedException();
		}

		@Override
		public boolean removeAll(Collection<?> c) {
			throw new NotImplementedException();
		}

		@Override
		public boolean retainAll(Collection<?> c) {
			throw new NotImplementedException();
		}

		@Override
		public <T> T[] toArray(T[] a) {
			throw new NotImplementedException();
		}

		@Override
		public boolean isEmpty() {
			if (entry==0) return true;
			else return false;
		}

		@Override
		public Iterator<Byte> iterator() {
			return new Iterator<Byte>(){
				byte i = 0;
				@Override
				public boolean hasNext() {
					// True while any set bit remains at or above position i, e.g. entry 0b100 with
					// i 2 still has value 3 ahead.
					if ((entry>>i) != 0) return true;
					else return false;
				}

				@Override
				public Byte next() {
					// Walks the bits upward from the last returned position; i is incremented
					// before the test, so i is both the bit count consumed and the returned value.
					do{
						if(!hasNext()) return null;
						// Caps values at 11, so candidates above 11 are never returned by the
						// iterator.
						if(i<11) i++;
						else return null;
					}while( (entry & 1<<(i-1)) == 0 );
					
					return i;
				}

				@Override
				public void remove() {
					throw new NotImplementedException();
					
				}
				
			};
		}

		@Override
		public boolean contains(Object o) {
			if ((entry & 1<<((Byte) o -1)) != 0) return true;
			else return false;
		}

		@Override
		public boolean remove(Object o) {
			if ((entry & 1<<((Byte) o -1)) != 0){
				// Subtraction only runs after the bit was found set, so it clears exactly that
				// bit.
				entry-= (1<<((Byte) o -1));
				return true;
			}
			else return false;
		}

		@Override
		public int size() {
			// Counts set bits by shifting right; with entry 0b1011 the result is 3.
			int tmp = entry;
			int result=0;
			while(tmp!=0){
				if ((tmp & 1) != 0) result++;
				tmp>>=1;
			}
			return result;
		}

		@Override
		public Object[] toArray() {
			int size =size();
			Byte[] array = new Byte[size];
			int tmp = entry;
			int i=1;
			int index =0;
			while(tmp!=0){
				if ((tmp & 1) != 0){
					// Position i, counted from 1, is the stored value, so bit 0 becomes value 1.
					array[index]=(byte)i;
					index++;
				}
				i++;
				tmp>>=1;
			}
			return array;
		}
		
	}
	
	private volatile boolean abort=false;
	private boolean extendedVersion = false;
	private Set<Byte>[][] fields; // This list holds all numbers that could be a possible solution for this field
	private LinkedList<Point> remainingFields; // List of all fields where a unique value was found, but not used so far
	private LinkedList<Object> remainingAreasIds; // List of all areas that the solver has to check
	private LinkedHashMap<Object, Collection<Point>> remainingAreas; 
	
	private Solution solution; 
	
	public RippleEffectSimpleSolver(boolean useExtendedRules){
		extendedVersion = useExtendedRules;
	}
	

	@Override
	public void abort() {
		abort=true;

	}

	@Override
	public Solution solve(UnmodifiablePuzzleGame puzzle) throws UnsolvableException{
		return solve(puzzle, new SolutionImpl(puzzle.getWidth(),puzzle.getHeight()));
	}

	@Override
	public Solution solve(UnmodifiablePuzzleGame puzzle, Solution assumptions) throws UnsolvableException{
		abort=false;
		init(puzzle, assumptions);
				
		// Work queue loop: known cells propagate first, and regions are rescanned only when no
		// known cell is pending.
		while(!abort){
			if(!remainingFields.isEmpty()){
				Point c = remainingFields.pop();
				// Cells are queued even when empty; only cells with a value propagate
				// eliminations.
				if (solution.getSolutionAt(c.x, c.y)!=0)
					eliminateEntries(puzzle,c.x, c.y,solution.getSolutionAt(c.x, c.y));

			}
			else if(!remainingAreasIds.isEmpty()){
				Object areaId = remainingAreasIds.pop();
				if(extendedVersion)
					//For every cell of this area...
					for (Point p : remainingAreas.get(areaId))
						//if no value has been assigned yet, ...
						if(solution.getSolutionAt(p.x, p.y)==0){
							//check for every possible value z if it is unique
							//in the region of the current cell
							for (Byte z : new LinkedList<Byte>(fields[p.x][p.y])){
								boolean found = false;
								for(Point tmp : remainingAreas.get(areaId)){
									//if z exists for at least one other cell
									if(!p.equals(tmp) && 
											(solution.getSolutionAt(tmp.x, tmp.y)==z
											|| fields[tmp.x][tmp.y].contains(z))){
										found = true;
									}
								}
								//If z is missing for every other cell
								//a new solution was found for the current cell
								if(!found){
									// A second value that no other cell can take leaves no place
									// for one of the two.
									if(solution.getSolutionAt(p.x, p.y)!=0)
										throw new UnsolvableException("Found a contradiction");
									solution.setSolutionAt(p.x, p.y, z);
									fields[p.x][p.y].clear();
									eliminateEntries(puzzle, p.x, p.y, z);
									// The region is queued again so its other cells are rescanned
									// after this placement.
									if(!remainingAreasIds.contains(puzzle.getRoomIdAt(p.x, p.y)))
										remainingAreasIds.push(puzzle.getRoomIdAt(p.x, p.y));
								}
							}
								
							
						}
					
			}
			else break;
		}
		return solution;
	}
	
	private void init(UnmodifiablePuzzleGame puzzle, Solution assumptions) throws UnsolvableException{
		fields=new PossibleEntriesList[puzzle.getWidth()][puzzle.getHeight()];
		remainingFields=new LinkedList<Point>();
		remainingAreas = new LinkedHashMap<Object, Collection<Point>>();
		remainingAreasIds = new LinkedList<Object>();
		//Initialize solution object, with additional information from parameter
		
		for (int i=0; i<puzzle.getWidth(); i++)
			for (int j=0; j<puzzle.getHeight(); j++){
				if(puzzle.getCellValueAt(i, j)!=0){
					// A puzzle's given value may only be confirmed, never overwritten, by a
					// nonzero assumption.
					if(puzzle.getCellValueAt(i, j)!=assumptions.getSolutionAt(i, j)
							&& assumptions.getSolutionAt(i, j) !=0)
						throw new UnsolvableException("Assumption contradicts puzzle");
					 // The assumptions object is modified and then used as the solution, so
					 // callers see it changed.
					 assumptions.setSolutionAt(i, j, puzzle.getCellValueAt(i, j));
				}
					
			}
		
		solution = assumptions;
		//Build list with all areas
		for (int i=0; i<puzzle.getWidth(); i++)
			for (int j=0; j<puzzle.getHeight(); j++){
				// Each room id is queued once, together with its cells.
				if(!remainingAreasIds.contains(puzzle.getRoomIdAt(i, j))){
					remainingAreasIds.push(puzzle.getRoomIdAt(i, j));
					remainingAreas.put(puzzle.getRoomIdAt(i, j), puzzle.getRoomCellsAt(i, j));
				}
				fields[i][j] = new PossibleEntriesList();
				remainingFields.add(new Point(i, j)); //Add all fields to the list that should be checked for uniqueness
				
				if(solution.getSolutionAt(i, j) == 0){
					//Add all possible entries for a field
					for (byte k =1; k<=puzzle.getRoomSizeAt(i, j); k++)
						fields[i][j].add(k);
					
					//If only one entry is remaining, it is a definite solution for this field
					//and can be added immediately
					if(fields[i][j].size()==1){
						// Only a room of size 1 yields a single candidate, which must be 1.
						fields[i][j].clear();
						solution.setSolutionAt(i, j, (byte)1);
					}
				}
					
			}
	}
	
	
	
	/**
	 * 
	 * @param puzzle the puzzle being solved
	 * @param x the x value of the cell, where the solution was added
	 * @param y the y value of the cell, where the solution was added
	 * @param value the value that was added, and has to be removed in other cells
	 * @throws UnsolvableException if one or both rules of the RippleEffect puzzle are violated
	 */
	private void eliminateEntries(UnmodifiablePuzzleGame puzzle,int x, int y, Byte value) throws UnsolvableException{
		//Remove entry from fields that are above, below, left and right of the new solution
		for (int i = 1; i<=value; i++){			
			if(y-i >=0)
				checkedRemoveOfEntry(puzzle, x, y-i, value);
			
			if(y+i < puzzle.getHeight())
				checkedRemoveOfEntry(puzzle, x, y+i, value);
			
			if(x-i >=0)
				checkedRemoveOfEntry(puzzle, x-i, y, value);
			
			if(x+i < puzzle.getWidth())
				checkedRemoveOfEntry(puzzle, x+i, y, value);

			//Remove same entry from fields within the same region
			Collection<Point> areaFields = puzzle.getRoomCellsAt(x, y);
			for(Point p: areaFields){
				if (p.x==x&&p.y==y) continue;
				checkedRemoveOfEntry(puzzle, p.x, p.y, value);
					
			}
			
		}
	}
	
	private void checkedRemoveOfEntry(UnmodifiablePuzzleGame puzzle,int x, int y, Byte removedValue)throws UnsolvableException{
		//if this field already has a value, the removedValue cannot be a possible solution.
		//The rules of the puzzle are violated, and there is no way to solve it
		if(solution.getSolutionAt(x, y) == removedValue)
			throw new UnsolvableException("Found a contradiction");
		
		//Remove value from possible solutions, and save that this field has changed.
		if(fields[x][y].remove(removedValue))
			if(!remainingAreasIds.contains(puzzle.getRoomIdAt(x, y)))
				remainingAreasIds.push(puzzle.getRoomIdAt(x, y));
		
		//If only one value is left in this field, it cannot have any other value
		if(fields[x][y].size()==1){
			solution.setSolutionAt(x, y, fields[x][y].iterator().next());
			fields[x][y].clear();
			if(!remainingAreasIds.contains(puzzle.getRoomIdAt(x, y)))
				remainingAreasIds.push(puzzle.getRoomIdAt(x, y));
			remainingFields.push(new Point(x, y));
		}
	}

}
